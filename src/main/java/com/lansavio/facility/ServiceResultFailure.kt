package com.lansavio.facility

/**
 * The error is non-null here, so isFailure is always true for this class.
 */
class ServiceResultFailure(error: ServiceErrorDto) : ServiceResult(error)

//  Roughly speaking, we want service calls that produce a value to return
//  ServiceResultOfT to the caller.  That allows extracting the value from
//  the result (and throwing if the result was a failure) on the caller's side.
//
//  ServiceResultOfT produces a value result and ServiceResultFailure produces
//  a failure result.
//
//                                  ServiceResult
//                                       /\
//                                      /  \
//                                     /    \
//                    ServiceResultOfT      ServiceResultFailure
