/*
 * Describes one resource location with an id, a path string, an attach string, a type and a
 * section number, each stored and returned unchanged through a getter and setter pair.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

public class EntityPath implements Serializable {

    private long id;
	private String path;
	private String attach;
	private int type;
	private int section;

	public String getAttach() {
		return attach;
	}

    public long getId() {
        return id;
    }

	public String getPath() {
		return path;
	}

	public int getSection() {
		return section;
	}

	public int getType() {
		return type;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

    public void setId(long id) {
        this.id = id;
    }

	public void setPath(String path) {
		this.path = path;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setType(int type) {
		this.type = type;
	}
}
