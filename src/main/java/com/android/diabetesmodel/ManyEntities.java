package com.android.diabetesmodel;

import java.util.List;

/**
 * Marker type for registered fields that hold many entities.
 */
interface ManyEntities extends List<Entity> {
}
