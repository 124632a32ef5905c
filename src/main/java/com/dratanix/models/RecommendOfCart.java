package com.dratanix.models;

/**
 * Element of CartList.recommend. Nothing reads its contents.
 */
public class RecommendOfCart {
}
