/*
 * Single-item view that changes nothing but its name, ACBL0014.
 */
package com.milavik.awd.view.views;

import com.milavik.awd.view.ViewSingleAWD;

public class ViewACBL0014 extends ViewSingleAWD {

  public String getViewName() {
    return "ACBL0014";
  }

}
