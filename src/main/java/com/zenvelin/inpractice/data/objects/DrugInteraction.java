/*
 * One interaction entry; Drug renders Title, Risk and Description as an HTML list item.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

public class DrugInteraction implements Serializable {
    public String Id;
    public String Title;
    public String Risk;
    public String Description;
}
