package com.calvalio.momsphere

import androidx.fragment.app.Fragment

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * These are argument bundle keys, private to this file.
 */
private const val ARG_PARAM2 = "param2"

/**
 * Intro slide 2 of IntroActivity's slider.
 */
class TwoFragment : Fragment(R.layout.fragment_two)
