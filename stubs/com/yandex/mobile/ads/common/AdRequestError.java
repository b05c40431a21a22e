// Stand-in for the Yandex Mobile Ads load error, which no registry here serves.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
