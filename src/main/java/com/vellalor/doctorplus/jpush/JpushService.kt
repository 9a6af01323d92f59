/*
 * Declares an empty JCommonService subclass that inherits all its behaviour unchanged.
 */
package com.vellalor.doctorplus.jpush

import cn.jpush.android.service.JCommonService

class JpushService :
        JCommonService() {
}
