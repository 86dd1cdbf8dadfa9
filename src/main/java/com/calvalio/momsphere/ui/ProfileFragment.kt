package com.calvalio.momsphere.ui

/**
 * Top-level private constants are file-private, so these names do not clash with RequestsFragment.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
