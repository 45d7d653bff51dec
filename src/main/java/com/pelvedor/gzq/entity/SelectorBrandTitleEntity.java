/*
 * Holds one brand group, with its id and name, and the SelectorBrandEntity options inside it.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;
import java.util.List;

public class SelectorBrandTitleEntity implements Serializable {

    public String cid;
    public String cname;
    public List<SelectorBrandEntity> brand ;
}
