/*
 * Only shows the extras it was started with, via ExtrasActivity.
 */
package com.bratanor.liewei.activity.login;

import com.bratanor.liewei.activity.base.ExtrasActivity;

public class BindingPhoneActivity extends ExtrasActivity {
}
