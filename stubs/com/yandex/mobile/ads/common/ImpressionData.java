// Stand-in for the Yandex Mobile Ads impression data, which no registry here serves.
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
