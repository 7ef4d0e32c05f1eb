package com.talmezo.common;

/**
 * The type of Common.mDestruct; nothing creates or calls it.
 */
public class SelfDestruct
{
}
