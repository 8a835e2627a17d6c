package com.quabevik.aqua.homepackbuzz.widget.client.api

import java.io.Serializable

// 페이징 처리한 위젯 목록
data class WidgetTypesResponse(
    // 위젯 목록
    val content: List<WidgetResponse> = emptyList(),
    val size: Int = 0,
    // 위젯 전체 목록 갯수
    val totalElements: Int = 0,
    // 첫 번째 페이지 인지 여부
    val first: Boolean = true,
    // 마지막 페이지 인지 여부
    val last: Boolean = false,
    // 현재 조회한 페이지 번호
    val number: Int = 0,
    // 현재 페이지가 가지고 있는 위젯 갯수
    val numberOfElements: Int = 0,
    // 조회 가능한 총 페이지 수
    val totalPages: Int = 0,
    // 정렬 정보
    val sort: Array<Sort>? = null
): Serializable
