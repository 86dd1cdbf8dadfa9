package com.calvalio.momsphere.ui

/**
 * File-private Bundle keys, usable only by code in this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
