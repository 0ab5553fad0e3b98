/*
 * Inherits everything from ViewACBL0003 and overrides only the reported view name.
 */
package com.milavik.awd.view.views;

public class ViewACBL0394 extends ViewACBL0003
{
	public String getViewName() { return("ACBL0394"); }
}
