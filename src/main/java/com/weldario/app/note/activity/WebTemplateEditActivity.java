// Placeholder until issue 6 lands; replaced at merge.
package com.weldario.app.note.activity;

public class WebTemplateEditActivity extends android.app.Activity {
}
