/*
 * One subscription from a login answer, with the funders attached to its product.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscriptionObject implements Serializable {
    public String ProductId;
    public String Title;
    public ArrayList<FunderItem> Funders;
}
