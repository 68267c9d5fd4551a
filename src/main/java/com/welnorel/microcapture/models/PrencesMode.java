package com.welnorel.microcapture.models;

/** A preference entry; SettingActivity keeps fields of this type. */
public class PrencesMode {
}
