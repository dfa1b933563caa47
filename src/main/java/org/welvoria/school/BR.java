/*
 * Holds one int id for each variable name used in the app's data binding layouts, so a binding's
 * setVariable can pick the target by id and property-change notices can name the variable. The ids
 * run consecutively upward from 0x1 in the character-code order of the names, which is why
 * mChatMessageAdapter sorts before masterAdapter and score_name comes after scorePayEnable. Of the
 * bindings shown here, only DialogFileTypeBindingImpl reads these ids: fileEnable, photoEnable and
 * videoEnable.
 */
package org.welvoria.school;

/**
 * A data binding holder class.
 * Lists the declared variables in layout files.
 *
 * This class is automatically generated from the data binding layout files.
 * It will list all the variables.
 *
 */
public class BR {

  /**
   * Zero stays apart from the named ids; in the data binding library a property id of 0 tells
   * listeners that every property of the object changed.
   */
  public static final int _all = 0x0;

  public static final int allowClose = 0x1;

  public static final int allowedCalorie = 0x2;

  public static final int attachEnable = 0x3;

  public static final int birthDate = 0x4;

  public static final int caloriesBurned = 0x5;

  public static final int caloriesReceived = 0x6;

  public static final int checkedImage = 0x7;

  public static final int coinCount = 0x8;

  public static final int coinName = 0x9;

  public static final int comment = 0xa;

  public static final int cost = 0xb;

  public static final int endLoading = 0xc;

  public static final int extremelyObese = 0xd;

  public static final int factor = 0xe;

  public static final int factorsAdapter = 0xf;

  public static final int fetchResult = 0x10;

  public static final int file = 0x11;

  /**
   * DialogFileTypeBindingImpl.setVariable compares an incoming id with this value to send a
   * Boolean to setFileEnable, and its notifier passes the same id to notifyPropertyChanged.
   */
  public static final int fileEnable = 0x12;

  public static final int formMakerAdapter = 0x13;

  public static final int height = 0x14;

  public static final int liked = 0x15;

  public static final int loading = 0x16;

  public static final int mChatMessageAdapter = 0x17;

  public static final int masterAdapter = 0x18;

  public static final int message = 0x19;

  public static final int networkProblem = 0x1a;

  public static final int newMessageCount = 0x1b;

  public static final int noContent = 0x1c;

  public static final int normal = 0x1d;

  public static final int obese = 0x1e;

  public static final int overweight = 0x1f;

  public static final int pbLoading = 0x20;

  public static final int percentage = 0x21;

  /**
   * Matched in DialogFileTypeBindingImpl.setVariable to send the value to setPhotoEnable.
   */
  public static final int photoEnable = 0x22;

  public static final int price = 0x23;

  public static final int product = 0x24;

  public static final int program = 0x25;

  public static final int questionTitle = 0x26;

  public static final int radioButton = 0x27;

  public static final int receiptCartAdapter = 0x28;

  public static final int recyclerData = 0x29;

  public static final int reply = 0x2a;

  public static final int request = 0x2b;

  public static final int ribbonColor = 0x2c;

  public static final int scorePayEnable = 0x2d;

  public static final int score_name = 0x2e;

  public static final int score_to_pay = 0x2f;

  public static final int searchSelectAdapter = 0x30;

  public static final int sending = 0x31;

  public static final int shoppingAdapter = 0x32;

  public static final int showClose = 0x33;

  public static final int showNewMessageCnt = 0x34;

  public static final int showNewTvMessage = 0x35;

  public static final int showSendBtn = 0x36;

  public static final int student = 0x37;

  public static final int survey = 0x38;

  public static final int threeDaysAgo = 0x39;

  public static final int tile = 0x3a;

  public static final int tileData = 0x3b;

  public static final int today = 0x3c;

  public static final int total_score_to_money = 0x3d;

  public static final int twoDaysAgo = 0x3e;

  public static final int underweight = 0x3f;

  public static final int usedCalorie = 0x40;

  /**
   * Matched in DialogFileTypeBindingImpl.setVariable to send the value to setVideoEnable.
   */
  public static final int videoEnable = 0x41;

  public static final int voiceEnable = 0x42;

  public static final int weight = 0x43;

  /**
   * Last name in order, so it holds the highest id, 0x44 or 68 in decimal, giving 68 named
   * variables besides _all.
   */
  public static final int yesterday = 0x44;
}
