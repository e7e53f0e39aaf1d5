package com.tjeannin.provigen;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.Id;

/**
 * Base interface used for all ProviGen interface (this interface de facto add a _ID field)
 */
public interface ProviGenBaseContract {

    @Column("INTEGER")
    @Id
    String _ID = "_id";
}
