package com.galdelin.polizei.bicyclePass.filesystem;

import android.graphics.drawable.Drawable;

import com.galdelin.polizei.bicyclePass.Config;

/**
 * One entry of the file chooser: a folder, an export file or the way up. Sorted by name.
 */
public class FileOption implements Comparable<FileOption> {
  public static final String FILE_ENDING = "." + Config.EXPORT_FILE_EXTENSION;

  public enum OptionType { FOLDER, FILE, NAVIGATE_UP }

  private String name;
  private String data;
  private String path;
  private OptionType type;
  private Drawable icon;

  public FileOption(String name, String data, String path, OptionType type, Drawable icon) {
    this.name = name;
    this.data = data;
    this.path = path;
    this.type = type;
    this.icon = icon;
  }

  public String getName() {
    return name;
  }

  public String getData() {
    return data;
  }

  public String getPath() {
    return path;
  }

  public Drawable getIcon() {
    return icon;
  }

  @Override
  public int compareTo(FileOption other) {
    return name.toLowerCase().compareTo(other.getName().toLowerCase());
  }
}
