/*
 * Inherits MainBaseFragment behaviour, inflates the alarm setting layout and binds its iv_english
 * image view.
 */
package cn.com.dranotec.shuizhitongapp;

import android.widget.ImageView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_alarm_setting)
public class InteractingFragment extends MainBaseFragment {
	@ViewById
	protected ImageView iv_english;
}
