/*
 * Abstract base for fragment hosts that keeps one visible fragment at a time in a single
 * container. Fragments are tagged with their class simple name, and the tag field remembers the
 * current one. It is saved with the instance state, and after recreation it is used to show that
 * fragment and hide the other tagged ones. addFragment, showFragment and showTargetFragment switch
 * the visible fragment. removeFragment and the back key pop the back stack, or finish the activity
 * when only one entry remains.
 */
package com.sylatia.haoxilib.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sylatia.haoxilib.utils.AppManager;
import com.sylatia.haoxilib.utils.UIHelper;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected Context mContext;
    protected String tag;
    private static final String KEY_TAG = "key_tag";

    /**
     * Classes indexed by position for showTargetFragment, set through setFragments before that
     * call; each needs a no-arg constructor and must extend BaseFragment.
     */
    private Class[] fragments;

    public void setFragments(Class[] fragments) {
        this.fragments = fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewId());
        mContext = this;

        // 添加Activity到堆栈
        AppManager.getInstance().addActivity(this);
        // On recreation this pass reapplies the saved tag, so among tagged fragments only the one
        // whose tag was saved is shown.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getFragments() != null) {
                List<Fragment> listFragments = fragmentManager.getFragments();
                if (listFragments != null && listFragments.size() > 0) {
                    tag = savedInstanceState.getString(KEY_TAG);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = getCurrentFragment(tag);
                    for (int i = 0; i < listFragments.size(); i++) {
                        Fragment f = listFragments.get(i);
                        // Untagged fragments (not placed by addFragment) are left as restored.
                        if (f == null || f.getTag() == null) continue;
                        if (f.getTag().equals(tag)) {
                            // fragment was looked up by this same tag, so it is this f.
                            fragmentTransaction.show(fragment);
                        } else {
                            fragmentTransaction.hide(f);
                        }
                    }
                    // commitAllowingStateLoss permits the commit even after state was saved, at
                    // the cost of possibly losing this transaction on a later restore.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
        // Hooks run after the restore pass, in the order initView, initData, addEvent, which
        // differs from the order in BaseActivity.
        initView();
        initData();
        addEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the tag is what lets onCreate choose the visible fragment after recreation; a
        // null tag restores with every tagged fragment hidden.
        outState.putString(KEY_TAG, tag);
    }

    protected Fragment getCurrentFragment(String targetTag) {
        return getSupportFragmentManager().findFragmentByTag(targetTag);
    }

    protected void addFragment(BaseFragment baseFragment) {
        if (baseFragment != null) {
            // The simple class name serves as both tag and back-stack name, so two instances of
            // one class share a tag.
            tag = baseFragment.getClass().getSimpleName();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Every existing fragment is hidden, untagged ones included, before the new one is
            // added and shown.
            List<Fragment> listFragments = fragmentManager.getFragments();
            if (listFragments != null && listFragments.size() > 0) {
                for (int i = 0; i < listFragments.size(); i++) {
                    fragmentTransaction.hide(listFragments.get(i));
                }
            }
            // Each add pushes one back-stack entry, so the entry count tracks adds not yet popped,
            // and removeFragment and onKeyDown rely on that count.
            fragmentTransaction.add(getFragmentContentId(), baseFragment, baseFragment.getClass().getSimpleName()).show(baseFragment).addToBackStack(baseFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    protected void removeFragment() {
        // Example: with entries for A and B, popping reverses B's add and shows A again, while
        // with only A left the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    protected void removeFragment(Fragment fragment) {
        // This uses commit, so it must run before state is saved, and it is not recorded on the
        // back stack.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    protected void showFragment(BaseFragment baseFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String targetTag = baseFragment.getClass().getSimpleName();
        // The lookup by simple-name tag decides between reusing an existing fragment and adding
        // the given one.
        Fragment targetFragment = fragmentManager.findFragmentByTag(targetTag);
        if (targetFragment == null) {
            addFragment(baseFragment);
        } else {
            // In this branch the passed instance is not used; the existing fragment is shown with
            // its current state.
            tag = targetTag;
            List<Fragment> listFragments = fragmentManager.getFragments();
            if (listFragments != null && listFragments.size() > 0) {
                for (int i = 0; i < listFragments.size(); i++) {
                    // Matching is by class simple name, not by tag, so every fragment of the
                    // target's class is shown.
                    String tagName = listFragments.get(i).getClass().getSimpleName();
                    if (tagName.equals(targetTag)) {
                        fragmentTransaction.show(listFragments.get(i));
                    } else {
                        fragmentTransaction.hide(listFragments.get(i));
                    }
                }

                // This switch is not added to the back stack, so back navigation follows adds
                // only.
                fragmentTransaction.commit();
            }
        }
    }

    protected void showTargetFragment(int position){
        if (fragments==null) {
            UIHelper.HxLog("需调用setFragments方法");
            return;
        }
        // position must lie within the array, because an out-of-range index throws before the try.
        Class cs = fragments[position];
        if (cs != null) {
            try {
                // A new instance is created on every call, even when showFragment then reuses an
                // existing fragment of that class, and instantiation failures are only printed.
                BaseFragment baseFragment = (BaseFragment)cs.newInstance();
                showFragment(baseFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract int getContentViewId();

    protected abstract int getFragmentContentId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void addEvent();

    @Override
    protected void onPause() {
        super.onPause();
        UIHelper.HxLog("parent activity is on pause");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canLogOut = false;
        // Example: with one back-stack entry, back finishes the activity and returns false; other
        // keys and deeper stacks go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return canLogOut;
    }
}
