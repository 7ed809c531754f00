/*
 * Only shows the extras it was started with, via ExtrasActivity.
 */
package com.bratanor.liewei.activity.ui;

import com.bratanor.liewei.activity.base.ExtrasActivity;

public class PublishNeedCarport extends ExtrasActivity {
}
