// Stands in for the outside ad SDK's type (com.sailerdata), which is not part of this project.
// The app only names it as the element type of the unused MyApplication.sdkAllList.
package com.sailerdata.entity;

public class SailerData {
}
