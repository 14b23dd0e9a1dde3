-- Content of the WORD / COURSE database (apply after word_db.sql).
-- 3 main groups, 7 lessons (SubGroup 101..107), 51 words. Lesson 104 is the first paid lesson
-- (PRO_VERSION = 1 from there on; the host sets XYWordUtilities.m_iStartDisabledSubgroupID = 104).
-- All ids are plain: ET = ET2 = -1 (column defaults). Every text column is non-NULL.
-- Formats (see data-notes §4-F): TRANSLATION "POS^^trans^^examples||...", examples
-- "sentence##translation##soundId" (the ## part is mandatory), PHRASE entries have exactly 5 "^^"
-- parts, DERIVATIVE entries 2 or 4 parts (never 3), SubGroup.TITLE "a;;b", DETAIL "title;;brief".
-- POSList codes: 1 = noun, 3 = verb, 99 = other (adjective/adverb); see WordWithPOS<n> below.

INSERT INTO MainGroup (ID, TITLE) VALUES (1, 'Daily Life'), (2, 'Going Out'), (3, 'Home and School');

INSERT INTO SubGroup (ID, TITLE, MAINGROUP, PRO_VERSION, DETAIL) VALUES
 (101, 'Lesson 1;;Food',    1, 0, 'Food;;Words for food, drink and cooking.'),
 (102, 'Lesson 2;;Animals', 1, 0, 'Animals;;Words for animals and how they move.'),
 (103, 'Lesson 3;;Travel',  2, 0, 'Travel;;Words for getting around.'),
 (104, 'Lesson 4;;Weather', 2, 1, 'Weather;;Words for the weather (full version).'),
 (105, 'Lesson 5;;Home',    3, 1, 'Home;;Words for the home (full version).'),
 (106, 'Lesson 6;;School',  3, 1, 'School;;Words for school (full version).'),
 (107, 'Lesson 7;;Body',    3, 1, 'Body;;Words for the body (full version).');

INSERT INTO WordData (WORD_NUMBER, WORD, SUBGROUP, ORDER_INDEX, BRIEF_TRANSLATION, TRANSLATION,
                      KK_PHONET, DJ_PHONET, WORD_SOUND, POSList, SYLLABLE, GRADE, PRO_VERSION) VALUES
 ( 1, 'apple',  101, 1, 'n. 苹果', 'n.^^苹果^^I eat an ((apple)) every day.##我每天吃一个苹果。##e01', 'ˈæpl', 'ˈæpl', 'w01', '1', 'ap·ple', 1, 0),
 ( 2, 'banana', 101, 2, 'n. 香蕉', 'n.^^香蕉^^The monkey likes ((bananas)).##猴子喜欢香蕉。##e02', 'bəˈnænə', 'bəˈnɑːnə', 'w02', '1', 'ba·na·na', 1, 0),
 ( 3, 'bread',  101, 3, 'n. 面包', 'n.^^面包^^We buy ((bread)) in the morning.##我们早上买面包。##e03', 'brɛd', 'bred', 'w03', '1', 'bread', 1, 0),
 ( 4, 'cook',   101, 4, 'v. 烹调  n. 厨师', 'v.^^烹调^^My father can ((cook)) well.##我父亲很会做饭。##e04||n.^^厨师^^She is a good ((cook)).##她是个好厨师。', 'kʊk', 'kʊk', 'w04', '3;1', 'cook', 1, 0),
 ( 5, 'eat',    101, 5, 'v. 吃', 'v.^^吃^^We ((eat)) lunch at noon.##我们中午吃午饭。##e05', 'it', 'iːt', 'w05', '3', 'eat', 1, 0),
 ( 6, 'sweet',  101, 6, 'adj. 甜的', 'adj.^^甜的^^This cake is very ((sweet)).##这个蛋糕很甜。##e06', 'swit', 'swiːt', 'w06', '99', 'sweet', 1, 0),
 ( 7, 'water',  101, 7, 'n. 水  v. 浇水', 'n.^^水^^Please give me some ((water)).##请给我一些水。##e07||v.^^浇水^^I ((water)) the flowers.##我给花浇水。', 'ˈwɔtɚ', 'ˈwɔːtə', 'w07', '1;3', 'wa·ter', 1, 0),
 ( 8, 'bird',   102, 1, 'n. 鸟', 'n.^^鸟^^A ((bird)) is singing.##一只鸟在唱歌。##e08', 'bɝd', 'bɜːd', 'w08', '1', 'bird', 1, 0),
 ( 9, 'cat',    102, 2, 'n. 猫', 'n.^^猫^^The ((cat)) is sleeping.##猫在睡觉。##e09', 'kæt', 'kæt', 'w09', '1', 'cat', 1, 0),
 (10, 'dog',    102, 3, 'n. 狗', 'n.^^狗^^My ((dog)) runs fast.##我的狗跑得快。##e10', 'dɔg', 'dɒg', 'w10', '1', 'dog', 1, 0),
 (11, 'fly',    102, 4, 'v. 飞  n. 苍蝇', 'v.^^飞^^Birds ((fly)) south in winter.##鸟冬天飞往南方。##e11||n.^^苍蝇', 'flaɪ', 'flaɪ', 'w11', '3;1', 'fly', 1, 0),
 (12, 'run',    102, 5, 'v. 跑  n. 跑步', 'v.^^跑^^I ((run)) every morning.##我每天早上跑步。##e12||n.^^跑步^^We went for a ((run)).##我们去跑步了。', 'rʌn', 'rʌn', 'w12', '3;1', 'run', 1, 0),
 (13, 'fast',   102, 6, 'adj. 快的  adv. 快地', 'adj.^^快的^^He is a ((fast)) runner.##他是个跑得快的人。##e13||adv.^^快地', 'fæst', 'fɑːst', 'w13', '99', 'fast', 1, 0),
 (14, 'slow',   102, 7, 'adj. 慢的', 'adj.^^慢的^^The old bus is ((slow)).##那辆旧公交车很慢。##e14', 'slo', 'sləʊ', 'w14', '99', 'slow', 1, 0),
 (15, 'swim',   102, 8, 'v. 游泳', 'v.^^游泳^^Fish ((swim)) in the river.##鱼在河里游。##e15', 'swɪm', 'swɪm', 'w15', '3', 'swim', 1, 0),
 (16, 'car',    103, 1, 'n. 汽车', 'n.^^汽车^^We go to school by ((car)).##我们坐车去上学。##e16', 'kɑr', 'kɑː', 'w16', '1', 'car', 1, 0),
 (17, 'drive',  103, 2, 'v. 驾驶', 'v.^^驾驶^^Can you ((drive)) a bus?##你会开公共汽车吗？##e17', 'draɪv', 'draɪv', 'w17', '3', 'drive', 1, 0),
 (18, 'go',     103, 3, 'v. 去', 'v.^^去^^Let us ((go)) home.##我们回家吧。##e18', 'go', 'gəʊ', 'w18', '3', 'go', 1, 0),
 (19, 'map',    103, 4, 'n. 地图', 'n.^^地图^^Look at the ((map)).##看地图。##e19', 'mæp', 'mæp', 'w19', '1', 'map', 1, 0),
 (20, 'ticket', 103, 5, 'n. 票', 'n.^^票^^I need a train ((ticket)).##我需要一张火车票。##e20', 'ˈtɪkɪt', 'ˈtɪkɪt', 'w20', '1', 'tick·et', 1, 0),
 (21, 'travel', 103, 6, 'v. 旅行  n. 旅游', 'v.^^旅行^^They ((travel)) by train.##他们坐火车旅行。##e21||n.^^旅游', 'ˈtrævl', 'ˈtrævl', 'w21', '3;1', 'trav·el', 1, 0),
 (22, 'far',    103, 7, 'adj. 远的', 'adj.^^远的^^The station is not ((far)).##车站不远。##e22', 'fɑr', 'fɑː', 'w22', '99', 'far', 1, 0),
 (23, 'near',   103, 8, 'adj. 近的', 'adj.^^近的^^The shop is ((near)) my home.##商店离我家很近。##e23', 'nɪr', 'nɪə', 'w23', '99', 'near', 1, 0),
 (24, 'rain',   104, 1, 'n. 雨  v. 下雨', 'n.^^雨^^The ((rain)) stopped.##雨停了。##e24||v.^^下雨^^It will ((rain)) tomorrow.##明天会下雨。', 'ren', 'reɪn', 'w24', '1;3', 'rain', 1, 1),
 (25, 'snow',   104, 2, 'n. 雪  v. 下雪', 'n.^^雪^^The ((snow)) is white.##雪是白色的。##e25||v.^^下雪', 'sno', 'snəʊ', 'w25', '1;3', 'snow', 1, 1),
 (26, 'cold',   104, 3, 'adj. 冷的', 'adj.^^冷的^^It is ((cold)) today.##今天很冷。##e26', 'kold', 'kəʊld', 'w26', '99', 'cold', 1, 1),
 (27, 'hot',    104, 4, 'adj. 热的', 'adj.^^热的^^Summer is ((hot)).##夏天很热。##e27', 'hɑt', 'hɒt', 'w27', '99', 'hot', 1, 1),
 (28, 'wind',   104, 5, 'n. 风', 'n.^^风^^The ((wind)) is strong.##风很大。##e28', 'wɪnd', 'wɪnd', 'w28', '1', 'wind', 1, 1),
 (29, 'sunny',  104, 6, 'adj. 晴朗的', 'adj.^^晴朗的^^It is ((sunny)) now.##现在是晴天。##e29', 'ˈsʌni', 'ˈsʌni', 'w29', '99', 'sun·ny', 1, 1),
 (30, 'cloud',  104, 7, 'n. 云', 'n.^^云^^A white ((cloud)) is in the sky.##天上有一朵白云。##e30', 'klaʊd', 'klaʊd', 'w30', '1', 'cloud', 1, 1),
 (31, 'chair',  105, 1, 'n. 椅子', 'n.^^椅子^^Sit on the ((chair)).##坐在椅子上。##e32', 'tʃɛr', 'tʃeə', 'w31', '1', 'chair', 1, 1),
 (32, 'door',   105, 2, 'n. 门', 'n.^^门^^Please close the ((door)).##请关门。##e33', 'dor', 'dɔː', 'w32', '1', 'door', 1, 1),
 (33, 'table',  105, 3, 'n. 桌子', 'n.^^桌子^^The cup is on the ((table)).##杯子在桌子上。##e34', 'ˈtebl', 'ˈteɪbl', 'w33', '1', 'ta·ble', 1, 1),
 (34, 'window', 105, 4, 'n. 窗户', 'n.^^窗户^^Open the ((window)), please.##请打开窗户。##e35', 'ˈwɪndo', 'ˈwɪndəʊ', 'w34', '1', 'win·dow', 1, 1),
 (35, 'lamp',   105, 5, 'n. 灯', 'n.^^灯^^Turn on the ((lamp)).##把灯打开。##e36', 'læmp', 'læmp', 'w35', '1', 'lamp', 1, 1),
 (36, 'clean',  105, 6, 'v. 打扫  adj. 干净的', 'v.^^打扫^^We ((clean)) the room.##我们打扫房间。##e37||adj.^^干净的^^My hands are ((clean)).##我的手是干净的。', 'klin', 'kliːn', 'w36', '3;99', 'clean', 1, 1),
 (37, 'sleep',  105, 7, 'v. 睡觉  n. 睡眠', 'v.^^睡觉^^Babies ((sleep)) a lot.##婴儿睡得很多。##e38||n.^^睡眠^^I need more ((sleep)).##我需要更多睡眠。', 'slip', 'sliːp', 'w37', '3;1', 'sleep', 1, 1),
 (38, 'pen',    106, 1, 'n. 钢笔', 'n.^^钢笔^^Can I use your ((pen))?##我能用你的钢笔吗？##e39', 'pɛn', 'pen', 'w38', '1', 'pen', 1, 1),
 (39, 'desk',   106, 2, 'n. 书桌', 'n.^^书桌^^My ((desk)) is by the window.##我的书桌在窗边。##e40', 'dɛsk', 'desk', 'w39', '1', 'desk', 1, 1),
 (40, 'teacher', 106, 3, 'n. 老师', 'n.^^老师^^Our ((teacher)) is kind.##我们的老师很和善。##e41', 'ˈtitʃɚ', 'ˈtiːtʃə', 'w40', '1', 'teach·er', 1, 1),
 (41, 'read',   106, 4, 'v. 读', 'v.^^读^^I ((read)) a book every week.##我每周读一本书。##e42', 'rid', 'riːd', 'w41', '3', 'read', 1, 1),
 (42, 'write',  106, 5, 'v. 写', 'v.^^写^^Please ((write)) your name.##请写下你的名字。##e43', 'raɪt', 'raɪt', 'w42', '3', 'write', 1, 1),
 (43, 'learn',  106, 6, 'v. 学习', 'v.^^学习^^We ((learn)) English at school.##我们在学校学英语。##e44', 'lɝn', 'lɜːn', 'w43', '3', 'learn', 1, 1),
 (44, 'easy',   106, 7, 'adj. 容易的', 'adj.^^容易的^^The test is ((easy)).##这次考试很容易。##e45', 'ˈizi', 'ˈiːzi', 'w44', '99', 'ea·sy', 1, 1),
 (45, 'hand',   107, 1, 'n. 手', 'n.^^手^^Raise your ((hand)).##举起你的手。##e46', 'hænd', 'hænd', 'w45', '1', 'hand', 1, 1),
 (46, 'head',   107, 2, 'n. 头', 'n.^^头^^My ((head)) hurts.##我头疼。##e47', 'hɛd', 'hed', 'w46', '1', 'head', 1, 1),
 (47, 'eye',    107, 3, 'n. 眼睛', 'n.^^眼睛^^Close your ((eyes)).##闭上你的眼睛。##e48', 'aɪ', 'aɪ', 'w47', '1', 'eye', 1, 1),
 (48, 'ear',    107, 4, 'n. 耳朵', 'n.^^耳朵^^A rabbit has long ((ears)).##兔子有长耳朵。##e49', 'ɪr', 'ɪə', 'w48', '1', 'ear', 1, 1),
 (49, 'foot',   107, 5, 'n. 脚', 'n.^^脚^^My ((foot)) is cold.##我的脚很冷。##e50', 'fʊt', 'fʊt', 'w49', '1', 'foot', 1, 1),
 (50, 'walk',   107, 6, 'v. 走  n. 散步', 'v.^^走^^I ((walk)) to school.##我走路上学。##e51||n.^^散步^^Let us take a ((walk)).##我们去散步吧。', 'wɔk', 'wɔːk', 'w50', '3;1', 'walk', 1, 1),
 (51, 'strong', 107, 7, 'adj. 强壮的', 'adj.^^强壮的^^He is very ((strong)).##他很强壮。##e52', 'strɔŋ', 'strɒŋ', 'w51', '99', 'strong', 1, 1);

-- word forms shown on the word page
UPDATE WordData SET PLURAL = WORD || 's' WHERE WORD IN ('apple', 'banana', 'bird', 'car', 'ticket');
UPDATE WordData SET TENSE = 'past: cooked||p.p.: cooked' WHERE WORD = 'cook';
UPDATE WordData SET TENSE = 'past: ate||p.p.: eaten' WHERE WORD = 'eat';
UPDATE WordData SET TENSE = 'past: flew||p.p.: flown' WHERE WORD = 'fly';
UPDATE WordData SET TENSE = 'past: ran||p.p.: run' WHERE WORD = 'run';
UPDATE WordData SET TENSE = 'past: swam||p.p.: swum' WHERE WORD = 'swim';
UPDATE WordData SET TENSE = 'past: drove||p.p.: driven' WHERE WORD = 'drive';
UPDATE WordData SET TENSE = 'past: went||p.p.: gone' WHERE WORD = 'go';
UPDATE WordData SET TENSE = 'past: travelled||p.p.: travelled' WHERE WORD = 'travel';

-- phrases: "posIndex^^phrase^^translation^^soundId^^examples" (posIndex 1 = first meaning, 0 = general)
UPDATE WordData SET PHRASE = '1^^cook dinner^^做晚饭^^p01^^' WHERE WORD = 'cook';
UPDATE WordData SET PHRASE = '1^^eat out^^在外面吃饭^^p02^^Let us ((eat out)) tonight.##今晚我们出去吃吧。##e31' WHERE WORD = 'eat';
UPDATE WordData SET PHRASE = '1^^run out of^^用完^^p03^^||0^^run into^^偶遇^^^^I ((ran into)) an old friend.##我偶遇一位老朋友。' WHERE WORD = 'run';
UPDATE WordData SET PHRASE = '1^^go on^^继续^^p04^^' WHERE WORD = 'go';

-- idioms: the 5-part form, the 2-part form "phrase;;trans$$phrase;;trans^^examples", and free text
UPDATE WordData SET IDIOM = '0^^the apple of one''s eye^^掌上明珠^^^^' WHERE WORD = 'apple';
UPDATE WordData SET IDIOM = 'go ahead;;请便$$go away;;走开^^Please ((go ahead)).##请便。' WHERE WORD = 'go';
UPDATE WordData SET IDIOM = 'It never rains but it pours.$$不雨则已，一雨倾盆。' WHERE WORD = 'rain';

UPDATE WordData SET PROVERB = 'An apple a day keeps the doctor away.^^一天一苹果，医生远离我。' WHERE WORD = 'apple';
UPDATE WordData SET PROVERB = 'Birds of a feather flock together.^^物以类聚。' WHERE WORD = 'bird';

-- derivatives: "word^^translation" or "word^^translation^^example^^example translation"
UPDATE WordData SET DERIVATIVE = 'cooker^^炊具||cooking^^烹饪^^I like ((cooking)).^^我喜欢烹饪。' WHERE WORD = 'cook';
UPDATE WordData SET DERIVATIVE = 'runner^^跑步者' WHERE WORD = 'run';
UPDATE WordData SET DERIVATIVE = 'slowly^^慢慢地' WHERE WORD = 'slow';
UPDATE WordData SET DERIVATIVE = 'driver^^司机^^The driver is kind.^^司机很和善。' WHERE WORD = 'drive';
UPDATE WordData SET DERIVATIVE = 'traveller^^旅行者' WHERE WORD = 'travel';
UPDATE WordData SET DERIVATIVE = 'rainy^^下雨的' WHERE WORD = 'rain';
UPDATE WordData SET DERIVATIVE = 'windy^^有风的' WHERE WORD = 'wind';
UPDATE WordData SET DERIVATIVE = 'cloudy^^多云的' WHERE WORD = 'cloud';

UPDATE WordData SET SYNONYM = 'sugary' WHERE WORD = 'sweet';
UPDATE WordData SET ANTONYM = 'bitter' WHERE WORD = 'sweet';
UPDATE WordData SET SYNONYM = 'quick||rapid', ANTONYM = 'slow' WHERE WORD = 'fast';
UPDATE WordData SET ANTONYM = 'fast', SYNONYM = 'unhurried' WHERE WORD = 'slow';
UPDATE WordData SET ANTONYM = 'near' WHERE WORD = 'far';
UPDATE WordData SET ANTONYM = 'far', SYNONYM = 'close' WHERE WORD = 'near';
UPDATE WordData SET ANTONYM = 'hot', SYNONYM = 'chilly' WHERE WORD = 'cold';
UPDATE WordData SET ANTONYM = 'cold' WHERE WORD = 'hot';

-- COMPARISON holds keys into Comparison.WORD; TABLE_DATA holds raw <tr> rows (>= 50 chars)
UPDATE WordData SET COMPARISON = WORD WHERE WORD IN ('fast', 'cold');
INSERT INTO Comparison (WORD, COMPARISON) VALUES ('fast', 'fast||faster||fastest'), ('cold', 'cold||colder||coldest');
UPDATE WordData SET TABLE_DATA = '<tr><td>go</td><td>went</td><td>gone</td><td>going</td></tr>' WHERE WORD = 'go';

-- one word with a picture (a 64x64 JPEG of a cat); PICTURE is its PICTURES.VID
UPDATE WordData SET PICTURE = 'pic01' WHERE WORD = 'cat';
INSERT INTO PICTURES (VID, VDATA) VALUES ('pic01', X'ffd8ffe000104a46494600010200000100010000ffdb004300080606070605080707070909080a0c140d0c0b0b0c1912130f141d1a1f1e1d1a1c1c20242e2720222c231c1c2837292c30313434341f27393d38323c2e333432ffdb0043010909090c0b0c180d0d1832211c213232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232ffc00011080040004003012200021101031101ffc4001f0000010501010101010100000000000000000102030405060708090a0bffc400b5100002010303020403050504040000017d01020300041105122131410613516107227114328191a1082342b1c11552d1f02433627282090a161718191a25262728292a3435363738393a434445464748494a535455565758595a636465666768696a737475767778797a838485868788898a92939495969798999aa2a3a4a5a6a7a8a9aab2b3b4b5b6b7b8b9bac2c3c4c5c6c7c8c9cad2d3d4d5d6d7d8d9dae1e2e3e4e5e6e7e8e9eaf1f2f3f4f5f6f7f8f9faffc4001f0100030101010101010101010000000000000102030405060708090a0bffc400b51100020102040403040705040400010277000102031104052131061241510761711322328108144291a1b1c109233352f0156272d10a162434e125f11718191a262728292a35363738393a434445464748494a535455565758595a636465666768696a737475767778797a82838485868788898a92939495969798999aa2a3a4a5a6a7a8a9aab2b3b4b5b6b7b8b9bac2c3c4c5c6c7c8c9cad2d3d4d5d6d7d8d9dae2e3e4e5e6e7e8e9eaf2f3f4f5f6f7f8f9faffda000c03010002110311003f00f7fa28a64d2a410493487091a9663e800c9a0048ae219da558a457689b63807ee9c6707f3a92bc7b4af135ce9daecda872c9712169e2cfde04e7f319e2bd19fc5fa0a46aeda8c78600e02b311f5001c1a6d01b751cb710c0d12cb22a34adb1013f78e3381f9564278bf4178d9d7518f0a09c156527e8081935e73aaf89ae751d761d43954b790341167ee8073f99c7342407b0d14c86549e08e68ce52450ca7d411914fa4015ce78defbec5e199d41c3dc110afd0f27f407f3ae8ebccfe225f99f5786c81f92de3dc7fde6e7f9014d01c6d153c16e2482e6e6590456d6b134b3484676a8049e3bf00d56b7961bdd32d351b5767b5bb42d1b32ed6e0e0823270411ea6a3dbd3f69ecefaff4ff002d47caedcc3a8a9e0b7124173732c822b6b589a59a4233b54024f1df806ab5bcb0dee9969a8dabb3dadda168d9976b7070411938208f5347b7a7ed3d9df5fe9fe5a872bb731ebbe08befb6f86605272f6e4c2df41c8fd08fcaba3af33f8777e60d5e6b227e4b88f70ff7979fe44d7a655b105792f8ea268fc5770cdd244465fa6d03f9835eb55c9f8e3407d52c52f2d90b5cdb039503974ee07b8ebf9d080f3482e04705cdb4b1896daea268a68c9c6e52083cf6e09aad6f14365a65a69d6a8c96b688563566dcdc9c924e064927d053a9f148d1481d7a8a8f614fda7b5b7bdfd2fcb42949bf75bd0920b811c1736d2c625b6ba89a29a3271b94820f3db826ab5bc50d969969a75aa325ada2158d59b737272493819249f4152cb234b2176ea69942a14fda7b5b7bdfd2fcb40727f0a7a1d278162693c576ecbd234766fa6d23f9915eb55c9f81f407d2ec5ef2e50adcdc818523944ec0fb9ebf9575956c90a28a2901cbebbe08b1d5646b8b76fb2dcb72c54651cfb8f5f715c85c780b5c85888e28671d8c7281ff00a162bd5e8a7703ca2dfc05ae4cc04914300ee64941ff00d0735d7e85e08b1d2a45b8b86fb55caf2a586110fb0f5f735d45145c028a28a407ffd9');

-- sounds: word w01..w51, examples e01..e52 (e31 is a phrase's; words 31..51 use e32..e52),
-- phrases p01..p04 (tiny placeholder MP3 frames)
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 52)
INSERT INTO WordVoice (VID, VDATA)
      SELECT printf('w%02d', i), X'FFFB90640000000000000000' FROM n WHERE i <= 51
UNION ALL SELECT printf('e%02d', i), X'FFFB90640000000000000000' FROM n
UNION ALL SELECT printf('p%02d', i), X'FFFB90640000000000000000' FROM n WHERE i <= 4;
-- "<vid>-c" sounds (only with XYWordUtilities.m_bSupportCombinedWordSound)
INSERT INTO CounterpartWordVoice (VID, VDATA) SELECT WORD_SOUND, X'FFFB90640000000000000000' FROM WordData;

-- dictionary order: NUMBER 1..N by word
INSERT INTO WordDataOrder (NUMBER, WORD, WORD_NUMBER)
  SELECT ROW_NUMBER() OVER (ORDER BY WORD), WORD, WORD_NUMBER FROM WordData;
INSERT INTO CombinedWordDataOrder (NUMBER, WORD, WORD_NUMBER, COURSE_LEVEL, BRIEF_TRANSLATION)
  SELECT ROW_NUMBER() OVER (ORDER BY WORD), WORD, WORD_NUMBER, 1, BRIEF_TRANSLATION FROM WordData;

-- words per POS code, NUMBER 0-based and contiguous (the tests draw NUMBER = random(count))
INSERT INTO WordWithPOS1 (NUMBER, WORD_NUMBER)
  SELECT ROW_NUMBER() OVER (ORDER BY WORD_NUMBER) - 1, WORD_NUMBER FROM WordData WHERE ';' || POSList || ';' LIKE '%;1;%';
INSERT INTO WordWithPOS3 (NUMBER, WORD_NUMBER)
  SELECT ROW_NUMBER() OVER (ORDER BY WORD_NUMBER) - 1, WORD_NUMBER FROM WordData WHERE ';' || POSList || ';' LIKE '%;3;%';
INSERT INTO WordWithPOS99 (NUMBER, WORD_NUMBER)
  SELECT ROW_NUMBER() OVER (ORDER BY WORD_NUMBER) - 1, WORD_NUMBER FROM WordData WHERE ';' || POSList || ';' LIKE '%;99;%';

-- verb forms (wordsFragment verb-form tab); TYPE n is headed by string resource VerbFormType<n>Key
INSERT INTO Tense (TYPE, ROOT, PAST, PP, TRANSLATION) VALUES
 (1, 'drive', 'drove', 'driven', '驾驶'), (1, 'eat', 'ate', 'eaten', '吃'), (1, 'fly', 'flew', 'flown', '飞'),
 (1, 'go', 'went', 'gone', '去'), (1, 'run', 'ran', 'run', '跑'), (1, 'swim', 'swam', 'swum', '游泳'),
 (2, 'cook', 'cooked', 'cooked', '烹调'), (2, 'rain', 'rained', 'rained', '下雨'), (2, 'travel', 'travelled', 'travelled', '旅行');

-- phrase tab, grouped by LEAD_CHAR
INSERT INTO Phrase (LEAD_CHAR, PHRASE, TRANSLATION) VALUES
 ('C', 'cook dinner', '做晚饭'), ('E', 'eat out', '在外面吃饭'), ('G', 'go ahead', '请便'),
 ('G', 'go on', '继续'), ('R', 'run into', '偶遇'), ('R', 'run out of', '用完');

-- sentence practices: OPTIONS "a||b||c||d", ANSWER 1-based, ANSWER_WORD_NUMBER in WordData
INSERT INTO Practices (PRACTICE_NUMBER, SUBGROUP, QUESTION, OPTIONS, ANSWER, ANSWER_WORD_NUMBER) VALUES
 (1, 101, 'I eat an ___ every day.',  'apple||bread||water||cook',   1, 1),
 (2, 101, 'The monkey likes ___.',    'bread||bananas||water||sweet', 2, 2),
 (3, 101, 'This cake is very ___.',   'cook||eat||sweet||bread',     3, 6),
 (4, 101, 'Please give me some ___.', 'eat||apple||cook||water',     4, 7),
 (5, 102, 'The ___ is sleeping.',     'cat||fly||slow||swim',        1, 9),
 (6, 102, 'Fish ___ in the river.',   'run||fast||swim||bird',       3, 15);
