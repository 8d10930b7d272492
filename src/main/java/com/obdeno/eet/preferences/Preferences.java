/*
 * Keeps a few app-wide settings in one private SharedPreferences file, reached through the single
 * enum constant INSTANCE. init must run first: it stores the context and opens the file. Every
 * accessor then reads and writes plain strings through getValue and setValue, with null meaning
 * nothing stored. Booleans and category sets are turned into text before they are saved. The
 * public accessors are synchronized on this instance, so a read followed by a write, such as the
 * lazy id prefix, happens as one step.
 */
package com.obdeno.eet.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obdeno.eet.helpers.EncryptionHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for storing user and application shared preferences.
 */
public enum Preferences {

    INSTANCE;

  private static final String CATEGORIES = "CATEGORIES";

  private static final String SHOW_CATEGORIES = "SHOW_CATEGORIES";
  private static final String ID_PREFIX = "ID_PREFIX";


  /**
   * Stays null until init runs, so any accessor called before init throws a NullPointerException
   * on this field.
   */
  private SharedPreferences appPreferences;

    protected Context applicationContext;

    /**
     * Init preferences for application.
     *
     * @param context Any context from application.
     */
    public void init(Context context) {
        this.applicationContext = context;
        appPreferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    protected String getPreferencesName() {
        return "com.obdeno.eet.prefs";
    }


    protected String getValue(String name) {
        return appPreferences.getString(name, null);
    }

    protected void setValue(final String name, final String value) {
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString(name, value);
        // commit writes synchronously before it returns, so the next getValue already sees the new
        // value.
        editor.commit();
    }

    protected void deleteValue(final String name) {
        // Putting null under a key removes the key, so getValue returns null for it afterward.
        setValue(name, null);
    }


    public synchronized String getIdPrefix(){

      // The prefix is created on the first request, from
      // EncryptionHelper.generateRandomString(27), and saved. Every later call returns that same
      // stored value.
      String idPrefix = getValue(ID_PREFIX);
      if(idPrefix == null){
        idPrefix = EncryptionHelper.generateRandomString(27);
        setValue(ID_PREFIX, idPrefix);
      }
      return idPrefix;
    }

    public synchronized void setCheckedCategories(Set<String> categories){
      // A null or empty set clears the key, so getCheckedCategories then returns an empty set.
      if(categories == null || categories.isEmpty()){
        setValue(CATEGORIES, null);
      }else{
        // The ids are stored comma-joined, for example the set {a, b} becomes "a,b".
        setValue(CATEGORIES, TextUtils.join(",", categories));
      }
    }

    public synchronized Set<String> getCheckedCategories(){

      String categoriesSelected = getValue(CATEGORIES);
      if(categoriesSelected == null){
        return new HashSet<>();
      }
      // Splitting "a,b" gives [a, b]; each call builds and returns a fresh HashSet.
      String[] ids = TextUtils.split(categoriesSelected, ",");
      return new HashSet<>(Arrays.asList(ids));
    }

  public synchronized boolean showSaleCategoryFilter(){

    String showCategories = getValue(SHOW_CATEGORIES);
    if(showCategories != null){
      // Only the exact text "true" reads as true and any other stored text reads as false. When
      // nothing is stored, the filter is shown.
      return String.valueOf(true).equals(showCategories);
    }
    return true;
  }

  public synchronized void setShowSaleCategoryFilter(boolean show){
    setValue(SHOW_CATEGORIES, String.valueOf(show));
  }
}
