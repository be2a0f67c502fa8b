/*
 * Response wrapping a list of Project items, which the getter returns as stored.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Project;

import java.util.List;

/**
 * 投资项目列表
 */
public class ProjectsRes extends BaseRes {
	private List<Project> projects;

	public List<Project> getProjects() {
		return projects;
	}
}
