/*
 * Empties a FragmentManager's back stack in one call and returns the same manager.
 */
package br.com.torvatix.babygram.Helpers;

import android.support.v4.app.FragmentManager;

public class FragmentBackStackHelper {

    public static FragmentManager clearFragmentManagerBackStack(FragmentManager fm) {

        try {
            if (fm.getBackStackEntryCount() > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the Immediate
                // variant does it before returning. Any exception, including one from a null
                // manager, is printed, and the manager is returned as given.
                fm.popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fm;

    }

}
