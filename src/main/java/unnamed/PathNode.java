/*
 * Holds one path node, either a file-system entry or a URL, linked to an optional parent. For file
 * paths setPath splits the text after the last dot into the extension and the constructor reads
 * the file size through FileManager using getFullPath(); URL paths are kept whole and get no size.
 * getFullPath() prepends each parent's full path, recursing up to a parentless node, which
 * contributes its name.
 */
package unnamed;

public final class PathNode {

	private boolean				urlStyle;
	private PathNode			parent;
	private String				path;
	private String				extension;
	private String				name;
	private long					fileSize;

	public PathNode(PathNode parent, boolean urlStyle, String path) {
		this.parent = parent;
		this.urlStyle = urlStyle;
		setPath(path);
		if(!urlStyle) {
			// The size is read only after setPath, because getFullPath needs path and extension
			// already set.
			fileSize = FileManager.getFileSize(getFullPath());
		}
	}

	/**
	 * This form has no parent, so getFullPath returns the given name.
	 */
	public PathNode(String name, String url) {
		this.name = name;
		this.urlStyle = true;
		setPath(url);
	}

	public final boolean isUrl() {
		return urlStyle;
	}

	public final PathNode getParent() {
		return parent;
	}

	public final String getLocation() {
		return urlStyle ? getBasePath() : path;
	}

	public final String getExtension() {
		return extension;
	}

	public final String getBasePath() {

		if (path == null) {
			return null;
		}

		if (urlStyle) {
			if (path.endsWith("/")) {
				return path.substring(0, path.length() - 1);
			} else {
				return path;
			}
		} else {
			// File nodes rejoin the split extension, so "a.txt" stored as "a" and "txt" comes back
			// as "a.txt".
			return extension == null ? path : new StringBuffer(path).append('.').append(extension).toString();
		}
	}

	public final String getDirPath() {
		if (path == null) {
			return null;
		}

		if (urlStyle) {
			if (path.endsWith("/")) {
				return path;
			} else {
				return new StringBuffer(path).append('/').toString();
			}
		} else {
			return extension == null ? path : new StringBuffer(path).append('.').append(extension).toString();
		}
	}

	public final void setPath(String basePath) {

		if (urlStyle) {
			this.path = basePath;
		} else {
			int pos = basePath.lastIndexOf('.');
			// A missing dot or a trailing dot keeps the whole string with no extension; "a.b.c"
			// splits into "a.b" and "c".
			if (pos < 0 || pos == basePath.length() - 1) {
				this.path = basePath;
				this.extension = null;
			} else {
				path = basePath.substring(0, pos);
				extension = basePath.substring(pos + 1, basePath.length());
			}
		}
	}

	public final String getFullPath() {
		if (parent == null) {
			return name;
		}

		StringBuffer buffer = new StringBuffer().append(getDirPath());

		PathNode pathNode = this;

		pathNode = parent;

		// The loop body runs at most once; the walk up the chain comes from the parent's own
		// getFullPath recursion.
		while (pathNode != null) {
			buffer.insert(0, pathNode.getFullPath());
			break;
		}

		return buffer.toString();
	}

	public final long getFileSize() {
		return fileSize;
	}

}
