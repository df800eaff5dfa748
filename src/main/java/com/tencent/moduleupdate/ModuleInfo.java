/*
 * Plain holder for one module's name, version, path, download url and md5 strings, each kept in a
 * private field; md5 has only a setter, the others have getter and setter.
 */
package com.tencent.moduleupdate;

public class ModuleInfo {
	private String name;
	private String version;
	private String path;
	private String url;
	private String md5;
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public void setMd5(final String md5) {
		this.md5 = md5;
	}
}
