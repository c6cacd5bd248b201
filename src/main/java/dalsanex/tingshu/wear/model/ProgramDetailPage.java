/*
 * Wraps a ProgramDetail named ablumn together with a status code.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * 专辑详细的页面对象
 *
 */
public class ProgramDetailPage implements Serializable {
    public ProgramDetail ablumn;
    public int status;
}
