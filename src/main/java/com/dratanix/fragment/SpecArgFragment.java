package com.dratanix.fragment;

/**
 * The spec parameters tab: a web page, shown like the product detail tab.
 */
public class SpecArgFragment extends ProDetailFragment {
}
