/*
 * Lists three deployment environments, each carrying a lowercase label string.
 */
package com.amazon.weblab.mobile.service;

public enum Environment {
	PROD("production"), PILOT("pilot"), DEVELOPMENT("development");

	public String label;

	Environment(String name) {
		this.label = name;
	}

}
