package com.example.zzb.txweblibrary.model;

/**
 * The common part of the servers' JSON answers; the app reads none of its fields yet.
 */
public class BaseEntity {
}
