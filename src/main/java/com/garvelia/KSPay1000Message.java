/*
 * Supplies the fixed-width field layouts for credit card approval (id "1000") and approval
 * cancellation (id "1010"). The constructor picks a layout by id and assigns its array references
 * to the PG_MREQ_* and PG_MRPY_* fields, which are not declared here and so come from
 * KSPayMessage. Each layout is a set of arrays read by position: field names, widths, type codes
 * and labels. Instance field initializers run before the constructor body, so the M1000 and M1010
 * arrays are already built when the constructor assigns them. Both ids use the same reply layout.
 */
package com.garvelia;

public class KSPay1000Message extends KSPayMessage{

	// ----------------------------------------------------
	// 신용카드 승인/취소 거래 메시지 매개체...
    // ----------------------------------------------------
    public KSPay1000Message(String strMsgId){
        // Only the exact strings "1000" and "1010" match, so any other id leaves every PG_ field
        // as the superclass set it. A null id throws NullPointerException because equals is called
        // on it. The arrays are shared by reference and are not copied.
        if(strMsgId.equals("1000")){
            // Approval takes the approval request layout together with the approval reply layout.
            PG_MREQ_NAMES = M1000_REQ_NAMES;
            PG_MREQ_SIZES = M1000_REQ_SIZES;
            PG_MREQ_TYPES = M1000_REQ_TYPES;
            PG_MREQ_CMNTS = M1000_REQ_CMNTS;
            PG_MRPY_NAMES = M1000_RPY_NAMES;
            PG_MRPY_SIZES = M1000_RPY_SIZES;
            PG_MRPY_TYPES = M1000_RPY_TYPES;
            PG_MRPY_CMNTS = M1000_RPY_CMNTS;
        }
        else if(strMsgId.equals("1010")){
            // Cancellation has its own request layout.
            PG_MREQ_NAMES = M1010_REQ_NAMES;
            PG_MREQ_SIZES = M1010_REQ_SIZES;
            PG_MREQ_TYPES = M1010_REQ_TYPES;
            PG_MREQ_CMNTS = M1010_REQ_CMNTS;
            // A cancellation reply is read with the approval reply layout, so any change to the
            // M1000_RPY arrays also changes how 1010 replies are parsed.
            PG_MRPY_NAMES = M1000_RPY_NAMES;
            PG_MRPY_SIZES = M1000_RPY_SIZES;
            PG_MRPY_TYPES = M1000_RPY_TYPES;
            PG_MRPY_CMNTS = M1000_RPY_CMNTS;
        }
    }

    // --------------------------------------------------------
    // 1. 신용카드 승인 요청...
    // --------------------------------------------------------
    String  []  M1000_REQ_NAMES = {
        	            "auth_cd",
            	        "gnr_intf_sele",
                	    "trac_data",
                	    "allo_mont_numb",
                	    "appr_repu_mone_1",
                	    "secr_numb",
                	    "resi_busi_numb",
                	    "call_code",
    	                "pg_bat_use_sele",
	                    "card_info_sele",
                	    "ebis_secu_rate",
                	    "domain",
                	    "merc_serv_ip",
                	    "shop_entr_numb",
                	    "van_deal_numb",
                	    "filler",
                	    "isp_auth_sele",
                	    "escr_appr_sele",
                	    "cert_df",
                	    "mpi_loc",
                	    "cavv_reuse",
                	    "cert_req"
                	};
                   /**
                    * Widths are indexed like M1000_REQ_NAMES, and each array here holds 22
                    * entries. The widths add up to 281: for example, trac_data takes 40 and filler
                    * takes 121. Changing a width or adding a field shifts every field after it.
                    */
                   int  [] M1000_REQ_SIZES = { 4, 1, 40, 2, 9, 2, 10, 1, 1, 1, 1, 40, 20, 10, 12, 121, 1, 1, 1, 1, 1, 1};
                  /**
                   * appr_repu_mone_1 is the only field typed '9'. Every other field is 'X' except
                   * the last one, cert_req, which is 'Y'; its label describes a 5-character length
                   * followed by the data.
                   */
                  char [] M1000_REQ_TYPES = {'X','X','X','X','9','X','X','X','X','X','X','X','X','X','X',  'X'  ,'X','X','X','X','X','Y'  };
               /**
                * The labels line up with M1000_REQ_NAMES position by position, so inserting a
                * field means updating all four request arrays at the same index.
                */
               String [] M1000_REQ_CMNTS = {
                   "승인구분 코드",
                   "일반/무이자 구분",
                   "track ii data",
                   "할부개월수",
                   "amount1(승인: 승인요청금액)",
                   "비밀번호",
                   "주민번호/사업자번호",
                   "통화 코드",
                   "거래번호 배치 사용구분",
                   "카드정보전송 구분",
                   "비자인증유무",
                   "도메인      (자체가맹점)",
                   "업체 서버 IP(자체가맹점)",
                   "사업자번호  (자체가맹점)",
                   "VAN거래번호",
                   "예비",
                   "공인인증서 사용구분",
                   "에스크로 여부",
                   "인증구분",
                   "MPI모듈위치",
                   "CAVV값 재사용여부",
                   "인증데이터(len(5) + data(n))"
               };

    // -------------------------------------------------------------------
    // 2. 신용카드 승인 정상응답...
    // -------------------------------------------------------------------
    String [] M1000_RPY_NAMES = {
            	    "auth_cd"
            	   ,"pg_deal_numb"
            	   ,"status"
            	   ,"deal_star_date"
            	   ,"deal_star_time"
                   ,"make_comp_gove_code"
            	   ,"purc_gove_code"
            	   ,"appr_numb"
            	   ,"resp_mesg_1"
            	   ,"resp_mesg_2"
            	   ,"card_numb"
            	   ,"avai_time"
            	   ,"allo_mont_numb"
            	   ,"appr_repu_mone_1"
            	   ,"gove_gran_memb_numb"
            	   ,"trus_gove_sert_yn"
            	   ,"trus_gove_appr_yn"
            	   ,"poin_1"
            	   ,"poin_2"
            	   ,"poin_3"
            	   ,"poin_4"
            	   ,"van_deal_numb"
            	   ,"filler"
            	   ,"cert_df"
            	   ,"mpi_loc"
            	   ,"cavv_reuse"
	               ,"cert_rep"
	            };
            /**
             * There are 27 reply widths, matching the 27 reply names. They also add up to 281: the
             * first fourteen fields total 118, and the 82-wide filler comes just before the last
             * four one-character fields.
             */
            int [] M1000_RPY_SIZES = {4,12,1,8,6,6, 6,12,16,16,16,4,2,9, 15,1,1,12,12,12,12, 12,82,1,1,1,1};
           /**
            * Every reply field is 'X', including the amount, except cert_rep at the end, which is
            * 'Y' as in the request.
            */
           char [] M1000_RPY_TYPES = {'X','X','X','X','X','X','X','X','X','X','X','X','X','X', 'X','X','X','X','X','X','X','X','X','X','X','X','Y'};
        /**
         * These labels are shared by both message ids, as the constructor assigns them for 1000
         * and for 1010.
         */
        String [] M1000_RPY_CMNTS = {
            	    "승인구분 코드"
            	   ,"거래번호"
            	   ,"오류구분"
            	   ,"거래 개시 일자(YYYYMMDD)"
            	   ,"거래 개시 시간(HHMMSS)"
                   ,"발급기관코드"
            	   ,"매입 기관 코드"
            	   ,"승인번호(O)/오류코드(X)"
            	   ,"응답 message1"
            	   ,"응답 message2"
            	   ,"카드번호"
            	   ,"유효기간"
            	   ,"할부개월수"
            	   ,"금액(승인요청금액)"
            	   ,"매입기관부여 가맹점번호"

            	   ,"신용기관 인증여부"
            	   ,"신용기관 승인여부"
            	   ,"누적포인트"
            	   ,"가용포인트"
            	   ,"거래(발생/이용/취소)포인트"
            	   ,"가맹점포인트(KIS가맹점)"
            	   ,"VAN거래번호"
            	   ,"예비"
            	   ,"인증구분"
            	   ,"MPI모듈위치"
            	   ,"CAVV값 재사용여부"
                   ,"인증데이터(len(5) + data(n))" };


    // -------------------------------------------------
    // 3. 신용카드 승인취소요청 ...(m1010 Request)
    // -------------------------------------------------
    String [] M1010_REQ_NAMES = {
                                  "auth_cd",     // 승인코드
                               "cncl_prcs_sele",     // 취소처리 구분
                                  "pg_deal_numb",     // 거래번호
                               "org_deal_start_date",// 거래일자
                                  "org_order_numb",     // 주문번호
                                  "canc_amt",     // 취소금액
                               "canc_seq",     // 취소횟수
                               "filler"
                           };
               /**
                * There are eight widths, one for each M1010_REQ_NAMES entry, and they add up to
                * 150; org_order_numb is 50 wide and filler is 64.
                */
               int [] M1010_REQ_SIZES = {  4,1,12,8,50,9,2,64};
              /**
               * canc_amt and canc_seq are typed '9', which matches the approval request, where
               * only the amount field gets that code.
               */
              char [] M1010_REQ_TYPES = {'X','X', 'X','X','X', '9','9','X'};
           String [] M1010_REQ_CMNTS = {
                           "승인구분 코드"
                          ,"취소처리 구분"
                          ,"거래번호"
                          ,"거래일자"
                          ,"주문번호"

                          ,"부분취소금액"
                          ,"부분취소횟수"
                        };

};
