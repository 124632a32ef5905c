/*
 * Holds one cart response: an error code, a message, a flag string, brand groups of cart lines,
 * recommendations and a total. The total stays as the constructor or setTotal gave it until
 * setNitiveTotal replaces it with the sum worked out by getNitiveTotal.
 */
package com.dratanix.models;

import java.util.List;

public class CartList {
	private String is_clr;
	private String errorCode;
	
	private List<DataOfCart> data;
	private double total;
	private String message;
	private List<RecommendOfCart> recommend;
	public CartList(String is_clr, String errorCode, List<DataOfCart> data,
			double total, String message, List<RecommendOfCart> recommend) {
		super();
		this.is_clr = is_clr;
		this.errorCode = errorCode;
		this.data = data;
		this.total = total;
		this.message = message;
		this.recommend = recommend;
	}
	public String getIs_clr() {
		return is_clr;
	}
	public void setIs_clr(String is_clr) {
		this.is_clr = is_clr;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public List<DataOfCart> getData() {
		return data;
	}
	public void setData(List<DataOfCart> data) {
		this.data = data;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<RecommendOfCart> getRecommend() {
		return recommend;
	}
	public void setRecommend(List<RecommendOfCart> recommend) {
		this.recommend = recommend;
	}
	
	/**
	 * Adds each group's recomputed getNitiveSubtotal, not its stored subtotal field. An empty data
	 * list gives 0 and a null one throws NullPointerException. For example, groups working out to
	 * 12.5 and 7.5 give 20.0.
	 */
	public double getNitiveTotal(){
		double total=0;
		for(int i=0;i<data.size();i++){
			total+=data.get(i).getNitiveSubtotal();
		}
		return total;
	}
	/**
	 * Overwrites only this object's total. Each group's stored subtotal field is left as it was.
	 */
	public void setNitiveTotal(){
		this.total=	getNitiveTotal();
	}
	
	@Override
	public String toString() {
		return "CartList [is_clr=" + is_clr + ", errorCode=" + errorCode
				+ ", data=" + data + ", total=" + total + ", message="
				+ message + ", recommend=" + recommend + "]";
	}
	
	
}
