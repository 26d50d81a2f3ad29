package com.landario.jimmy.view.login;

import com.landario.jimmy.view.base.BaseFragment;

/**
 * The login step for LogInStep.SUCCESS_STEP1, which nothing requests: it shows no view of its own.
 */
public class SuccessFragment extends BaseFragment {
}
