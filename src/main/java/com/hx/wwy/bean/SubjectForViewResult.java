/*
 * Describes one subject's homework for display: the student homework id, subject id and name,
 * course theme, attached resources and homework text. It implements Serializable directly instead
 * of extending BaseBean. For Java serialization to succeed, the ProgramCore and the resource list
 * it holds must be serializable too.
 */
package com.hx.wwy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 作业页面实体类
 */
public class SubjectForViewResult implements Serializable {
	
    private String stuHomeworkId;
    
    private ProgramCore programCore;
    
    private List<ResourceForApp> resourceForApps;
    
    private String subjectId;
    
    private String subjectName;
    
    private String cusHomeworkContent;// 作业内容

	public String getStuHomeworkId() {
		return stuHomeworkId;
	}

	public void setStuHomeworkId(String stuHomeworkId) {
		this.stuHomeworkId = stuHomeworkId;
	}
    
    /**
     * Returns the ProgramCore reference as set; it is null until setProgramCore is called.
     */
    public ProgramCore getProgramCore() {
		return programCore;
	}

	public void setProgramCore(ProgramCore programCore) {
		this.programCore = programCore;
	}

	public List<ResourceForApp> getResourceForApps() {
		return resourceForApps;
	}

	public void setResourceForApps(List<ResourceForApp> resourceForApps) {
		this.resourceForApps = resourceForApps;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCusHomeworkContent() {
		return cusHomeworkContent;
	}

	public void setCusHomeworkContent(String cusHomeworkContent) {
		this.cusHomeworkContent = cusHomeworkContent;
	}

}
