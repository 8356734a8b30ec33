/*
 * Reply bean with advertisement and deal-type lists, plus a question count and a status flag.
 * questionsNum is a string, so counting needs parsing first. inhibitStatus is a primitive boolean
 * that reads false when never set. NewEducation carries the same four fields and more.
 */
package com.hx.wwy.bean;

import java.util.ArrayList;

public class Community extends BaseBean {
	private static final long serialVersionUID = 143524243234L;
	
	// 广告
		private ArrayList<AdResult> advertisementList;

		private ArrayList<DealType> dealTypeList;
		
		private String questionsNum;//首页问题数据总数
		private boolean inhibitStatus;//是否用户被邀请  TRUE  FALSE
		
		public boolean isInhibitStatus() {
			return inhibitStatus;
		}

		public void setInhibitStatus(boolean inhibitStatus) {
			this.inhibitStatus = inhibitStatus;
		}

		public String getQuestionsNum() {
			return questionsNum;
		}

		public void setQuestionsNum(String questionsNum) {
			this.questionsNum = questionsNum;
		}

		public ArrayList<AdResult> getAdvertisementList() {
			return advertisementList;
		}

		public void setAdvertisementList(ArrayList<AdResult> advertisementList) {
			this.advertisementList = advertisementList;
		}

		public ArrayList<DealType> getDealTypeList() {
			return dealTypeList;
		}

		public void setDealTypeList(ArrayList<DealType> dealTypeList) {
			this.dealTypeList = dealTypeList;
		}
}
