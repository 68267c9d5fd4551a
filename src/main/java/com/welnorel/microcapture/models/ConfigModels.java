package com.welnorel.microcapture.models;

/** The camera's configuration; SettingActivity keeps a field of this type. */
public class ConfigModels {
}
