/*
 * One yes-or-no readiness question, asked through isReady.
 */
package dalsanex.tingshu.mediaplayer.callback;

public interface Query {

    boolean isReady();
}
