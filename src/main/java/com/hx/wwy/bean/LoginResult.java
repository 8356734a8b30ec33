/*
 * Holds the signed-in user's profile as returned at login: identity and session, role, teacher and
 * parent certification states, location and school, the chat account, and the user's children and
 * classes. Besides plain accessors it answers three questions: which child matches an id, whether
 * publishing must wait for certification, and whether the parent profile must be completed first.
 * The two checks read only teacherStatus, parentsStatus and roleCode and compare literals against
 * them, so null values never throw and simply fail every match.
 */
package com.hx.wwy.bean;

import java.util.List;

/**
 * @Description 登录结果实体类（用户信息）
 */
public class LoginResult extends BaseBean {

	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 会话ID
	 */
	private String sessionId;
	/**
	 * 角色代码，1为家长
	 */
	private String roleCode;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 头像地址
	 */
	private String photo;
	/**
	 * 学分（云豆）
	 */
	private String points;
	/**
	 * 认证状态，1已认证，2认证中
	 */
	private String registerStatus;
	/**
	 * 老师认证状态
	 */
	private String teacherStatus;
	/**
	 * 家长认证状态
	 */
	private String parentsStatus;
	/**
	 * 版本更新标志
	 */
	private String updateFlag;
	/**
	 * 老师所在班级ID
	 */
	private String teacherClassID;
	/**
	 * 地区ID
	 */
	private String areaId;
	/**
	 * 地区名称
	 */
	private String areaName;
	/**
	 * 地区
	 */
	private String area;
	/**
	 * 学校名称
	 */
	private String schoolName;
	/**
	 * 科目名称
	 */
	private String subjectName;
	/**
	 * 与孩子的关系
	 */
	private String relationName;
	/**
	 * 孩子列表
	 */
	/** 环信账号 */
	private String hxId;
	/** 环信密码 */
	private String hxPassword;
	/**
	 * Children of this account; it may stay null, which getStudentById treats as having no
	 * children.
	 */
	private List<StudentResult> studentList;
	/**
	 * 班级列表
	 */
	private List<ClassesResult> classesList;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getRegisterStatus() {
		return registerStatus;
	}

	public void setRegisterStatus(String registerStatus) {
		this.registerStatus = registerStatus;
	}

	public String getTeacherStatus() {
		return teacherStatus;
	}

	public void setTeacherStatus(String teacherStatus) {
		this.teacherStatus = teacherStatus;
	}

	public String getParentsStatus() {
		return parentsStatus;
	}

	public void setParentsStatus(String parentsStatus) {
		this.parentsStatus = parentsStatus;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getTeacherClassID() {
		return teacherClassID;
	}

	public void setTeacherClassID(String teacherClassID) {
		this.teacherClassID = teacherClassID;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	public List<StudentResult> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<StudentResult> studentList) {
		this.studentList = studentList;
	}

	public List<ClassesResult> getClassesList() {
		return classesList;
	}

	public void setClassesList(List<ClassesResult> classesList) {
		this.classesList = classesList;
	}

	/**
	 * 按学生ID在孩子列表中查找，找不到时返回null
	 */
	public StudentResult getStudentById(String studentId) {
		// A null list means no children, so the lookup falls through to null.
		if (studentList != null) {
			for (StudentResult student : studentList) {
				// Entries with a null id are skipped; because the stored id is the receiver of
				// equals, a null studentId argument never matches and the method returns null.
				if (student.getStudentId() != null && student.getStudentId().equals(studentId)) {
					// Returns the first match, so with duplicate ids later entries are never
					// reached.
					return student;
				}
			}
		}
		return null;
	}

	/**
	 * 发布宝贝前的认证检查（与社区首页的发布相同）：教师认证未通过，且是教师身份或没有家长资料时，须等认证
	 */
	public boolean mustWaitForCertification() {
		// teacherPending is true only for teacherStatus "0" or "2"; any other value, including
		// null or empty, ends the check with false.
		boolean teacherPending = "0".equals(teacherStatus) || "2".equals(teacherStatus);
		// When parentsStatus is "0" the role decides: wait only if roleCode is "0"; otherwise wait
		// only when parentsStatus is empty. Example: teacherStatus "2", parentsStatus "0",
		// roleCode "0" gives true; the same with roleCode "1" gives false.
		return teacherPending && ("0".equals(parentsStatus) ? "0".equals(roleCode) : "".equals(parentsStatus));
	}

	/**
	 * 不须等认证时，家长资料未完善（教师认证未通过或没有教师资料）则须先完善资料
	 */
	public boolean mustCompleteProfile() {
		// Call only after mustWaitForCertification returns false, since both can be true together,
		// e.g. teacherStatus "2", parentsStatus "0", roleCode "0". Here an empty teacherStatus
		// counts as missing teacher data, but a null one does not, so null returns false.
		return "0".equals(parentsStatus) && ("0".equals(teacherStatus) || "2".equals(teacherStatus) || "".equals(teacherStatus));
	}

	public String getHxId() {
		return hxId;
	}

	public void setHxId(String hxId) {
		this.hxId = hxId;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public void setHxPassword(String hxPassword) {
		this.hxPassword = hxPassword;
	}

}
