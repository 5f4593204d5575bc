package com.galdelin.polizei.bicyclePass.myBicycles;

/**
 * One row of the bicycle list.
 */
public class BicycleListData {
  private int uid;
  private String title;
  private String subtitle;

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }
}
