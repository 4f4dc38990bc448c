package com.zenvelin.inpractice.data.objects;

/**
 * A recently viewed drug monograph.
 */
public class DrugHistoryItem extends HistoryItem {
}
