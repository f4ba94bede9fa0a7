/*
 * Member card template response in which a result code and a message wrap a DataEntity. The
 * DataEntity holds the card's header picture, colour, description, title, status, open count and
 * service phone. Nothing is set on construction, so every field reads null or 0 until its setter
 * runs.
 */
package com.meltara.app.morning.bean;

public class MCardTpl {

	/**
	 * {"data":{"headerpic":"8c7fc12eca63bf2e36071447d90a943e.png","color":"#0000000","description":"","title":"vip"},"result":0,"msg":""}
	 * data : {"headerpic":"8c7fc12eca63bf2e36071447d90a943e.png","color":"#0000000","description":"","title":"vip"}
	 * result : 0
	 * msg :
	 */
	private DataEntity data;
	/**
	 * result and msg only have a setter and a getter; nothing here interprets the result code.
	 */
	private int result;
	private String msg;

	public void setData(DataEntity data) {
		this.data = data;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public DataEntity getData() {
		return data;
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Each field has a plain getter and setter with no checks or conversion. status and quantity
	 * read 0 until set, and the string fields read null.
	 */
	public static class DataEntity {
		/**
		 * 会员卡开卡数
		 */
		private int quantity;

		/**
		 * headerpic : 8c7fc12eca63bf2e36071447d90a943e.png
		 * color : #0000000
		 * description :
		 * title : vip
		 * status : 1
		 */
		private String headerpic;
		private String color;
		private String description;
		private String servicePhone;
		private String title;
		private int status;

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public void setServicePhone(String servicePhone) {
			this.servicePhone = servicePhone;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setHeaderpic(String headerpic) {
			this.headerpic = headerpic;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getQuantity() {
			return quantity;
		}

		public String getServicePhone() {
			return servicePhone;
		}

		public String getTitle() {
			return title;
		}

		public String getHeaderpic() {
			return headerpic;
		}

		public String getColor() {
			return color;
		}

		public int getStatus() {
			return status;
		}

		public String getDescription() {
			return description;
		}

	}
}
