package com.calvalio.momsphere.ui

/**
 * These are private to this file, so they do not clash with ArticlesFragment's keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
