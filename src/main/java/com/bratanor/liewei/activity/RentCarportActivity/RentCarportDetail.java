/*
 * Only shows the extras it was started with, via ExtrasActivity.
 */
package com.bratanor.liewei.activity.RentCarportActivity;

import com.bratanor.liewei.activity.base.ExtrasActivity;

public class RentCarportDetail extends ExtrasActivity {
}
