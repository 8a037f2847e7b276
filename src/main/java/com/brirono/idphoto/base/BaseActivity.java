package com.brirono.idphoto.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Common parent of every screen; a FragmentActivity so MainActivity can swap its fragments.
 */
public class BaseActivity extends FragmentActivity {
}
