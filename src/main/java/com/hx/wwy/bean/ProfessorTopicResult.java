/*
 * Wraps the professor topic list; the field is topicList, but its accessors are named
 * getProfessorTopic and setProfessorTopic.
 */
package com.hx.wwy.bean;

import java.util.List;

/** 
* @Description 教授话题列表实体类
*/
public class ProfessorTopicResult extends BaseBean{

	private List<ProfessorTopic> topicList;  //教授话题

	public List<ProfessorTopic> getProfessorTopic() {
		return topicList;
	}

	public void setProfessorTopic(List<ProfessorTopic> topicList) {
		this.topicList = topicList;
	}
}
