package com.calvalio.momsphere

import androidx.fragment.app.Fragment

/**
 * Top-level private constants, visible only within this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Intro slide 1 of IntroActivity's slider.
 */
class OneFragment : Fragment(R.layout.fragment_one)
