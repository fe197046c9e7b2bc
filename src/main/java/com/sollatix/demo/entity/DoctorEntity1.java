/*
 * Gson-mapped record for a staff member. @SerializedName binds snake_case JSON keys such as
 * user_type_id and department_name to camelCase fields. Fields without the annotation, such as
 * position, workdate, tel, userName, admissions and evaluateCount, match JSON keys with the same
 * name. The class implements Serializable and otherwise carries only getters, setters and
 * toString.
 */
package com.sollatix.demo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoctorEntity1 implements Serializable{
		/**
		 * 职位。1 医生；2 护士；3 管理员
		 */
		private int position;
		/**
		 * 1 医生；2 护师；3 管理员
		 */
		@SerializedName("user_type_id")
		private int userTypeId;
		@SerializedName("user_level_id")
		private int userLevelId;//1普通医生; 2主治医生; 3护士; 4主任医师; 5副主任医师; 6护士长
		/**
		 * 联系手机号
		 */
		@SerializedName("phone")
		private String phone;
		/**
		 * 工作日期
		 */
		private String workdate;
		/**
		 * 科室 id
		 */
		@SerializedName("department_id")
		private int departmentId;
		/**
		 * 科室名称
		 */
		@SerializedName("department_name")
		private String departmentName;
		/**
		 * This field is separate from phone, which reads the "phone" key. tel has no annotation,
		 * so only a "tel" key fills it.
		 */
		private String tel;

		@SerializedName("user_no")
		private String userNo;//工号

		/**
		 * Declared as Object, so Gson fills it with whatever JSON shape arrives: a String, a
		 * Double for a number, a list or a map. Callers must check the runtime type before they
		 * use it.
		 */
		@SerializedName("user_avatar_addr")
		private Object avatarAddr;   // 头像
		/**
		 * 个人简介
		 */
		@SerializedName("user_summary")
		private String profile;   // 个人简介
		private String birthdate;//出生日期
		/**
		 * Filled from the position_name key, not from a key named after the field.
		 */
		@SerializedName("position_name")
		private String userLevelDes;//用户等级描述

		/**
		 * Read from the is_use key. As an int, it stays 0 when the key is missing.
		 */
		@SerializedName("is_use")
		private int isUser;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getUserTypeId() {
			return userTypeId;
		}

		public void setUserTypeId(int userTypeId) {
			this.userTypeId = userTypeId;
		}

		public int getUserLevelId() {
			return userLevelId;
		}

		public void setUserLevelId(int userLevelId) {
			this.userLevelId = userLevelId;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getWorkdate() {
			return workdate;
		}

		public void setWorkdate(String workdate) {
			this.workdate = workdate;
		}

		public int getDepartmentId() {
			return departmentId;
		}

		public void setDepartmentId(int departmentId) {
			this.departmentId = departmentId;
		}

		public String getDepartmentName() {
			return departmentName;
		}

		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getUserNo() {
			return userNo;
		}

		public void setUserNo(String userNo) {
			this.userNo = userNo;
		}

		public Object getAvatarAddr() {
			return avatarAddr;
		}

		public void setAvatarAddr(Object avatarAddr) {
			this.avatarAddr = avatarAddr;
		}

		public String getBirthdate() {
			return birthdate;
		}

		public void setBirthdate(String birthdate) {
			this.birthdate = birthdate;
		}

		public String getUserLevelDes() {
			return userLevelDes;
		}

		public void setUserLevelDes(String userLevelDes) {
			this.userLevelDes = userLevelDes;
		}

		public int getIsUser() {
			return isUser;
		}

		public void setIsUser(int isUser) {
			this.isUser = isUser;
		}

		/**
		 * Has no annotation, so Gson fills it only from a JSON key spelled exactly userName.
		 */
		private String userName;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * Mapped from user_id. As a long, it stays 0 when the key is absent.
		 */
		@SerializedName("user_id")
		private long userId;
		private int admissions;
		/**
		 * 评价分数
		 */
		private float evaluateCount;

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public int getAdmissions() {
			return admissions;
		}

		public void setAdmissions(int admissions) {
			this.admissions = admissions;
		}

		public float getEvaluateCount() {
			return evaluateCount;
		}

		public void setEvaluateCount(float evaluateCount) {
			this.evaluateCount = evaluateCount;
		}

		public String getProfile() {
			return profile;
		}

		public void setProfile(String profile) {
			this.profile = profile;
		}

		@Override
		public String toString() {
			// Labels itself DoctorEntity, not the class name. admissions and evaluateCount are
			// printed inside single quotes like the string fields, so the output does not tell
			// numbers from text.
			return "DoctorEntity{" +
					"position=" + position +
					", userTypeId=" + userTypeId +
					", userLevelId=" + userLevelId +
					", phone='" + phone + '\'' +
					", workdate='" + workdate + '\'' +
					", departmentId=" + departmentId +
					", departmentName='" + departmentName + '\'' +
					", tel='" + tel + '\'' +
					", userNo='" + userNo + '\'' +
					", avatarAddr=" + avatarAddr +
					", birthdate='" + birthdate + '\'' +
					", userLevelDes='" + userLevelDes + '\'' +
					", isUser=" + isUser +
					", userName='" + userName + '\'' +
					", userId=" + userId +
					", admissions='" + admissions + '\'' +
					", evaluateCount='" + evaluateCount + '\'' +
					", profile='" + profile + '\'' +
					'}';
		}
	}
