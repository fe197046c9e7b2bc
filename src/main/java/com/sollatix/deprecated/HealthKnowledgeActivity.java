/*
 * Hosts a single HealthyFragment in R.id.fragment_container. findView creates the fragment up
 * front. startWork then either adopts a HealthyFragment the fragment manager already holds in that
 * container, as after the activity is recreated, or adds the new one in a transaction.
 */
package com.sollatix.deprecated;

import android.support.v4.app.FragmentTransaction;

import com.sollatix.demo.R;
import com.sollatix.deprecated.fragments.heart.HealthyFragment;
import com.sollatix.redesign.base.BaseActivity;

@Deprecated
public class HealthKnowledgeActivity extends BaseActivity {

    private HealthyFragment mHealthyFragment;

    @Override
    public int setLayoutId() {
        return R.layout.deprecated_activity_health_knowledge;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public void findView() {
        // Only builds the instance here; it is attached to the container later in startWork.
        if (mHealthyFragment == null) {
            mHealthyFragment = new HealthyFragment();
        }
    }

    @Override
    public void startWork() {
        // Reusing the fragment already in the container keeps a second HealthyFragment from being
        // added over it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HealthyFragment) {
            mHealthyFragment = (HealthyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, mHealthyFragment);
        transaction.commit();
    }
}
