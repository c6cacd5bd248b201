package dalsanex.tingshu.wear.model;

/**
 * 专辑详细的信息
 *
 */
public class ProgramDetail extends BaseResouceDetail {
}
