/*
 * Stand-in for the platform's YFCCommon, written for this project: the same checks as YFCObject.
 */
package com.yantra.yfc.util;

import com.yantra.yfc.core.YFCObject;

/**
 * Static checks on values, as YFCObject has them.
 */
public class YFCCommon extends YFCObject {
}
