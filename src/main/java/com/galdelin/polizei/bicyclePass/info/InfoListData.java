package com.galdelin.polizei.bicyclePass.info;

/**
 * One row of the info list: a title with an icon, or (enabled) a title with a text.
 */
public class InfoListData {
  private boolean enabled;
  private String title;
  private String text;
  private int imageSrcId;

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getImageSrcId() {
    return imageSrcId;
  }

  public void setImageSrcId(int imageSrcId) {
    this.imageSrcId = imageSrcId;
  }
}
