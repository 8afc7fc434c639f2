package com.ellaro.model;

/**
 * Paging fields of a shop request body: page number and page size.
 */
public class PageModel {

	private int pageNum;
	private int numPerPage;

	public PageModel(int pageNum, int numPerPage) {
		this.pageNum = pageNum;
		this.numPerPage = numPerPage;
	}
}
