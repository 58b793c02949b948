package com.niuaigo.solitaire.klondike;

import android.app.Application;

/** The game's application; MOMApiHelper reads the process name through it (Application.getProcessName). */
public class AppApplication extends Application {
}
