/*
 * STAND-IN for com.milavik.ecomm.web.DefaultTemplateProcessing of the EComm web framework, which
 * can't be had here. The base of a page object that answers the tags of its screens while
 * ECommUtil.parse renders them; written from tcMain, which overrides these hooks and hands the
 * tags it does not know to them. What it knows itself is the request's error (set with
 * ECommUtil.setECommError): the values ERROR_CODE, ERROR_TEXT, ERROR_SEVERITY and the condition
 * ERROR.
 */
package com.milavik.ecomm.web;

import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;

public class DefaultTemplateProcessing {

	private ECommUtil templateUtil;

	public DefaultTemplateProcessing() {
	}

	/** called by ECommUtil.parse before it renders a screen */
	public void setTemplateUtil(ECommUtil util) {
		templateUtil = util;
	}

	/** the value of a tag, blank when unknown */
	public String getValue(String key) {
		ECommError error = templateUtil == null ? null : templateUtil.getECommError();
		if (error == null)
			return "";
		if (key.equals("ERROR_CODE"))
			return error.condition;
		if (key.equals("ERROR_TEXT"))
			return error.userText;
		if (key.equals("ERROR_SEVERITY"))
			return String.valueOf(error.getSeverity());
		return "";
	}

	/** whether a condition holds, false when unknown */
	public boolean conditionIsTrue(String condition) {
		if (condition.equals("ERROR"))
			return templateUtil != null && templateUtil.getECommError() != null;
		return false;
	}

	/** whether the repeat has a next record, which becomes the current one */
	public boolean recordIsAvailable(String repeatName) {
		return false;
	}
}
